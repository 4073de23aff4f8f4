package emo.pg.animatic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.architecture.ArchCore;
import com.syrotro.multiprocess.PGPlayActivity0;

import emo.commonkit.isf.IsfOverlayManager;
import emo.commonkit.media.sound.SoundPlayer;
import emo.commonkit.isf.SlideInkView;
import emo.commonkit.isf.undo.IsfUndoManager;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.pg.animatic.phone.ui.IsfPenToolbar;
import emo.pg.animatic.phone.ui.PGPlayTopUtilsPhoneView;
import emo.pg.view.PresentationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** A slide show played the way the frame starts it (action 675): through the slides to the end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class, shadows = SlideShowPlayTest.DisplaySurfaceView.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class SlideShowPlayTest {
    private ActivityController<PGPlayActivity0> show;

    @Test
    public void showAdvancesThroughTheSlidesAndEnds() throws Exception {
        PGPlayActivity activity = startShow();
        Projector projector = find(activity.getWindow().getDecorView(), SlideShowView.class).getProjector();
        assertNotNull(projector);
        assertEquals(0, projector.currentSlideIndex);

        // a tap in the middle of the slide leaves it (it shows or hides the toolbar); one on the right
        // shows the second slide, the last one
        int width = find(activity.getWindow().getDecorView(), SlideShowView.class).getWidth();
        tap(activity, width / 2);
        assertEquals(0, projector.currentSlideIndex);
        tap(activity, width * 19 / 20);
        assertEquals(1, projector.currentSlideIndex);
        String lastTip = activity.getString(com.syrotro.office.base.R.string.yozo_play_last_tip);
        assertEquals(lastTip, ShadowToast.getTextOfLatestToast());

        // past the last slide the show stays on it and tells so; back ends the show
        ShadowToast.reset();
        press(activity, KeyEvent.KEYCODE_SPACE);
        assertEquals(1, projector.currentSlideIndex);
        assertEquals(lastTip, ShadowToast.getTextOfLatestToast());
        // a key back shows the first slide again; before it the show tells so
        press(activity, KeyEvent.KEYCODE_PAGE_UP);
        assertEquals(0, projector.currentSlideIndex);
        press(activity, KeyEvent.KEYCODE_PAGE_UP);
        assertEquals(0, projector.currentSlideIndex);
        assertEquals(activity.getString(com.syrotro.office.base.R.string.yozo_play_first_tip), ShadowToast.getTextOfLatestToast());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        show.pause().stop().destroy();

        // the play state goes to the cast server when it changes, not at each frame of the show; the
        // show's end leaves play
        List<Intent> states = new ArrayList<>();
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if ("com.vivo.upnpserver.document.play.state.changed".equals(sent.getAction())) {
                states.add(sent);
            }
        }
        assertTrue(states.get(0).getBooleanExtra("enterPlay", false));
        for (int i = 1; i < states.size(); i++) {
            assertNotEquals(states.get(i - 1).getBooleanExtra("enterPlay", false), states.get(i).getBooleanExtra("enterPlay", false));
        }
        assertFalse(states.get(states.size() - 1).getBooleanExtra("enterPlay", true));
    }

    @Test
    public void aThumbnailTappedJumpsToItsSlide() throws Exception {
        PGPlayActivity activity = startShow();
        Projector projector = find(activity.getWindow().getDecorView(), SlideShowView.class).getProjector();
        // the toolbar's thumbnail button opens the strip of slides; a tap on the second thumbnail
        PGPlayTopUtilsPhoneView top = find(activity.getWindow().getDecorView(), PGPlayTopUtilsPhoneView.class);
        top.getThumbnailIv().performClick();
        frames(200);
        RecyclerView strip = find(activity.getWindow().getDecorView(), RecyclerView.class);
        assertEquals(2, strip.getAdapter().getItemCount());
        RecyclerView.ViewHolder second = strip.findViewHolderForAdapterPosition(1);
        assertNotNull(second);
        find(second.itemView, android.widget.ImageView.class).performClick();
        frames(500);
        assertEquals(1, projector.currentSlideIndex);
    }

    @Test
    public void penMarksTheSlideAndRevokeTakesTheMarkBack() throws Exception {
        PGPlayActivity activity = startShow();
        View window = activity.getWindow().getDecorView();
        Projector projector = find(window, SlideShowView.class).getProjector();
        IsfOverlayManager ink = MainApp.getInstance().getIsfKit();
        assertEquals(-1, ink.getMode());
        // the toolbar's pen button: the pen is on and its toolbar shows
        find(window, PGPlayTopUtilsPhoneView.class).getIsfIv().performClick();
        frames(200);
        assertEquals(0, ink.getMode());
        IsfPenToolbar pen = find(window, IsfPenToolbar.class);
        assertEquals(View.VISIBLE, pen.getVisibility());

        // a stroke over the slide is a mark that the revoke button takes back
        SlideInkView layer = find(window, SlideInkView.class);
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        for (int i = 1; i <= 4; i++) {
            layer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 40 + i * 20, 60 + i * 5, 0));
        }
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 80, 0));
        frames(200);
        assertTrue(IsfUndoManager.getUndoManager(projector.getFrameCount()).canUndo());
        pen.getRovokeBtn().performClick();
        frames(200);
        assertFalse(IsfUndoManager.getUndoManager(projector.getFrameCount()).canUndo());
    }

    @Test
    public void tapsPlayTheSlidesBuildBeforeTheNextSlideAndBackTakesItBack() throws Exception {
        // Build.pptx is Shapes.pptx without its table; its first slide brings its text in with a half-second
        // fade on a click
        PGPlayActivity activity = startShow("/emo/pg/animatic/Build.pptx");
        SlideShowView view = find(activity.getWindow().getDecorView(), SlideShowView.class);
        Projector projector = view.getProjector();
        assertEquals(0, projector.currentStep);
        // a tap on the right plays the build on the same slide: its frames run with the clock
        touch(activity, view.getWidth() * 19 / 20);
        frames(200);
        assertEquals(0, projector.currentSlideIndex);
        assertEquals(1, projector.currentStep);
        assertTrue(projector.getCurrentIndex() > 0);
        assertFalse(projector.isFinalStep());
        frames(600);
        assertTrue(projector.isFinalStep());
        // with the build played, the next tap shows the second slide
        tap(activity, view.getWidth() * 19 / 20);
        assertEquals(1, projector.currentSlideIndex);
        // a tap on the left shows the first slide as it was left, built; the next takes the build back
        tap(activity, view.getWidth() / 20);
        assertEquals(0, projector.currentSlideIndex);
        assertEquals(1, projector.currentStep);
        tap(activity, view.getWidth() / 20);
        assertEquals(0, projector.currentSlideIndex);
        assertEquals(0, projector.currentStep);
        // and forward again: the build plays once more, then the second slide follows
        tap(activity, view.getWidth() * 19 / 20);
        assertEquals(0, projector.currentSlideIndex);
        assertEquals(1, projector.currentStep);
        frames(600);
        tap(activity, view.getWidth() * 19 / 20);
        assertEquals(1, projector.currentSlideIndex);
    }

    @Test
    public void aClickStepHoldsTheEffectsWithAndAfterItAndTheNextStepPlaysFromItsStart() throws Exception {
        // Steps.pptx: on slide 1 a click fades the title in, the content with it and a note after
        // them (half a second each); a second click fades the note out; slide 2 fades in
        PGPlayActivity activity = startShow("/emo/pg/animatic/Steps.pptx");
        SlideShowView view = find(activity.getWindow().getDecorView(), SlideShowView.class);
        Projector projector = view.getProjector();
        int right = view.getWidth() * 19 / 20;
        assertEquals(2, projector.getRepeatCount());
        // the first tap plays the click's step: the note fades in after the other two
        touch(activity, right);
        frames(600);
        assertEquals(1, projector.currentStep);
        assertFalse(projector.isFinalStep());
        frames(600);
        assertTrue(projector.isFinalStep());
        // the second tap plays the second step from its own start
        touch(activity, right);
        frames(600);
        assertEquals(0, projector.currentSlideIndex);
        assertEquals(2, projector.currentStep);
        assertTrue(projector.isFinalStep());
        // then the second slide comes in with its fade transition
        tap(activity, right);
        assertEquals(1, projector.currentSlideIndex);
        assertEquals(20, projector.transitionType);
    }

    @Test
    public void aFirstEffectAfterThePreviousPlaysWithoutATap() throws Exception {
        // After.pptx is Build.pptx with its fade set to start after the previous effect (there is none):
        // the slide plays it as soon as it is shown, and the first tap shows the next slide
        PGPlayActivity activity = startShow("/emo/pg/animatic/After.pptx");
        SlideShowView view = find(activity.getWindow().getDecorView(), SlideShowView.class);
        Projector projector = view.getProjector();
        assertEquals(1, projector.currentStep);
        frames(800);
        assertTrue(projector.isFinalStep());
        tap(activity, view.getWidth() * 19 / 20);
        assertEquals(1, projector.currentSlideIndex);
    }

    @Test
    public void anEffectsOwnSoundPlaysWithIt() throws Exception {
        // Picture.pptx without its picture: a click brings its title in and plays the media part (any bytes serve as a sound)
        File source = File.createTempFile("sound", ".pptx");
        try (ZipFile in = new ZipFile(new File(SlideShowPlayTest.class.getResource("/emo/fc/h/animation/Picture.pptx").toURI()));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(source))) {
            for (ZipEntry entry : java.util.Collections.list(in.entries())) {
                byte[] part = in.getInputStream(entry).readAllBytes();
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(!entry.getName().equals("ppt/slides/slide1.xml") ? part : new String(part, StandardCharsets.UTF_8)
                        .replaceAll("<p:pic>.*</p:pic>", "").replace("</p:cSld></p:sld>", "</p:cSld><p:timing><p:tnLst><p:par>"
                        + "<p:cTn id=\"1\" dur=\"indefinite\" nodeType=\"tmRoot\"><p:childTnLst><p:seq><p:cTn id=\"2\" nodeType=\"mainSeq\">"
                        + "<p:childTnLst><p:par><p:cTn id=\"3\" fill=\"hold\"><p:stCondLst><p:cond delay=\"indefinite\"/></p:stCondLst>"
                        + "<p:childTnLst><p:par><p:cTn id=\"4\" fill=\"hold\"><p:stCondLst><p:cond delay=\"0\"/></p:stCondLst><p:childTnLst>"
                        + "<p:par><p:cTn id=\"5\" presetID=\"1\" presetClass=\"entr\" fill=\"hold\" nodeType=\"clickEffect\"><p:childTnLst>"
                        + "<p:set><p:cBhvr><p:cTn id=\"6\" dur=\"1\" fill=\"hold\"/><p:tgtEl><p:spTgt spid=\"2\"/></p:tgtEl><p:attrNameLst>"
                        + "<p:attrName>style.visibility</p:attrName></p:attrNameLst></p:cBhvr><p:to><p:strVal val=\"visible\"/></p:to></p:set>"
                        + "</p:childTnLst><p:subTnLst><p:audio><p:cMediaNode><p:cTn id=\"7\" display=\"0\"/><p:tgtEl>"
                        + "<p:sndTgt r:embed=\"rId9\" name=\"image1.png\"/></p:tgtEl></p:cMediaNode></p:audio></p:subTnLst></p:cTn></p:par>"
                        + "</p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn></p:seq></p:childTnLst></p:cTn>"
                        + "</p:par></p:tnLst></p:timing></p:sld>").getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        PGPlayActivity activity = startShow(source);
        SlideShowView view = find(activity.getWindow().getDecorView(), SlideShowView.class);
        Projector projector = view.getProjector();
        // the show's player, which records the sound files it loads
        List<String> loaded = new ArrayList<>();
        java.lang.reflect.Field player = Projector.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        player.set(projector, new SoundPlayer() {
            @Override
            public void loadSound(String filename) {
                loaded.add(filename);
            }
        });
        touch(activity, view.getWidth() * 19 / 20);
        frames(600);
        assertEquals(1, projector.currentStep);
        assertEquals(1, loaded.size());
        try (ZipFile zip = new ZipFile(new File(SlideShowPlayTest.class.getResource("/emo/fc/h/animation/Picture.pptx").toURI()))) {
            assertArrayEquals(zip.getInputStream(zip.getEntry("ppt/media/image1.png")).readAllBytes(), Files.readAllBytes(new File(loaded.get(0)).toPath()));
        }
    }

    @Test
    public void theNotesButtonShowsTheSlidesNotesBelowIt() throws Exception {
        // the first slide of Shapes.pptx holds a table, which the text editor last laid out
        assertNotesShown(startShow());
    }

    @Test
    public void theNotesButtonShowsNotesBeforeAnyTextWasLaidOut() throws Exception {
        // Build.pptx has no table: the text editor has no view yet when the notes page is opened
        assertNotesShown(startShow("/emo/pg/animatic/Build.pptx"));
    }

    /** The toolbar's notes button shows the first slide's notes in a strip under the slide (portrait). */
    private static void assertNotesShown(PGPlayActivity activity) {
        View window = activity.getWindow().getDecorView();
        find(window, PGPlayTopUtilsPhoneView.class).getRemarksIv().performClick();
        frames(500);
        RemarksLayout notes = find(window, RemarksLayout.class);
        assertEquals(View.VISIBLE, notes.getVisibility());
        assertEquals("Speaker note one", find(notes.getScrollView(), TextView.class).getText().toString().trim());
        assertEquals(find(window, SlideShowView.class).getWidth(), notes.getWidth());
        assertTrue(notes.getTop() >= find(window, SlideInkView.class).getBottom());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private PGPlayActivity startShow() throws Exception {
        return startShow("/emo/fc/f/animation/Shapes.pptx");
    }

    /** Opens the sample (two slides) as the frame does and starts the show on it as the frame's play action does. */
    private PGPlayActivity startShow(String sample) throws Exception {
        File source = File.createTempFile("shapes", ".pptx");
        try (InputStream in = SlideShowPlayTest.class.getResourceAsStream(sample)) {
            Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return startShow(source);
    }

    private PGPlayActivity startShow(File source) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // the app's start hands the application to ArchCore (OfficeApplication.configArchCore)
        ArchCore.init(app);
        // the frame creates the engine, then opens its file (AppFrameActivity.openLocalFile)
        YozoApplication.getInstance().init(app, null);
        YozoApplication.getInstance().openFile(null, source.getName(), source.getPath(), null, -1L, false, -1, -1, null,
                -1, -1, false, false);
        // the reader runs on its own thread and hands the view to the main thread
        for (int i = 0; i < 100 && !(MainApp.getInstance().getActivePane() instanceof PresentationView); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(MainApp.getInstance().getActivePane() instanceof PresentationView);

        // the display shows a frame as the clock passes each vsync (the show's animator never ends)
        ShadowChoreographer.setPaused(true);
        // the play action's intent (ViewControllerBase action 675) from the slides frame's first slot
        // (AppFrameActivity_PG0 starts PGPlayActivity0)
        Intent intent = new Intent(app, PGPlayActivity0.class).putExtra("filePath", source.getPath());
        show = Robolectric.buildActivity(PGPlayActivity0.class, intent).setup();
        PGPlayActivity activity = show.get();
        frames(200);
        return activity;
    }

    /** The display's frames for the given time: the clock passes one vsync (16 ms) at a time. */
    private static void frames(int millis) {
        for (int t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    private static void tap(PGPlayActivity activity, int x) throws InterruptedException {
        touch(activity, x);
        frames(500);
    }

    private static void touch(PGPlayActivity activity, int x) throws InterruptedException {
        // the show takes a tap only 100 ms after the last one by the wall clock (PlayGestureListener),
        // which the looper's clock does not move
        Thread.sleep(110);
        SlideInkView layer = find(activity.getWindow().getDecorView(), SlideInkView.class);
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 100, 0));
    }

    private static void press(PGPlayActivity activity, int key) {
        activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        frames(500);
    }

    /**
     * The phone's display for a SurfaceView (Robolectric's gives no canvas): the view's surface is
     * created once the view is attached to its window, and each locked canvas draws into a bitmap
     * of the view's size.
     */
    @Implements(SurfaceView.class)
    public static class DisplaySurfaceView extends ShadowSurfaceView {
        @RealObject
        private SurfaceView view;
        private final Surface surface = new Surface();

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return surface;
        }

        @Override
        @Implementation
        protected void onAttachedToWindow() {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (SurfaceHolder.Callback callback : new ArrayList<>(surface.callbacks)) {
                    callback.surfaceCreated(surface);
                    callback.surfaceChanged(surface, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
            });
        }

        private class Surface implements SurfaceHolder {
            final List<Callback> callbacks = new ArrayList<>();
            private Bitmap bitmap;

            @Override
            public void addCallback(Callback callback) {
                callbacks.add(callback);
            }

            @Override
            public void removeCallback(Callback callback) {
                callbacks.remove(callback);
            }

            @Override
            public boolean isCreating() {
                return false;
            }

            @Override
            public void setType(int type) {
            }

            @Override
            public void setFixedSize(int width, int height) {
            }

            @Override
            public void setSizeFromLayout() {
            }

            @Override
            public void setFormat(int format) {
            }

            @Override
            public void setKeepScreenOn(boolean screenOn) {
            }

            @Override
            public Canvas lockCanvas() {
                int width = Math.max(view.getWidth(), 1);
                int height = Math.max(view.getHeight(), 1);
                if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                return new Canvas(bitmap);
            }

            @Override
            public Canvas lockCanvas(Rect dirty) {
                return lockCanvas();
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }

            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, view.getWidth(), view.getHeight());
            }

            @Override
            public android.view.Surface getSurface() {
                return null;
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFadeEntranceFadesItsShapeInAndAnAppearShowsItAtOnce() throws Exception {
        // Build.pptx's half-second Fade (presetID 10) on its text, then the same click effect made an Appear (presetID 1)
        for (boolean fade : new boolean[] {true, false}) {
            File source = File.createTempFile("effect", ".pptx");
            try (ZipFile in = new ZipFile(new File(SlideShowPlayTest.class.getResource("/emo/pg/animatic/Build.pptx").toURI()));
                 ZipOutputStream out = new ZipOutputStream(new FileOutputStream(source))) {
                for (ZipEntry entry : java.util.Collections.list(in.entries())) {
                    String part = new String(in.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    out.write((fade || !entry.getName().equals("ppt/slides/slide1.xml") ? part : part.replace("presetID=\"10\"", "presetID=\"1\"")
                            .replaceAll("<p:animEffect.*</p:animEffect>", "")).getBytes(StandardCharsets.UTF_8));
                    out.closeEntry();
                }
            }
            PGPlayActivity activity = startShow(source);
            SlideShowView view = find(activity.getWindow().getDecorView(), SlideShowView.class);
            Projector projector = view.getProjector();
            touch(activity, view.getWidth() * 19 / 20);
            java.lang.reflect.Field played = Projector.class.getDeclaredField("animations");
            played.setAccessible(true);
            emo.pg.model.shape.AnimationInfo effect = ((List<emo.pg.model.shape.AnimationInfo>) played.get(projector)).get(0);
            // the alpha the player draws the shape with at each frame the show reaches
            List<Float> alphas = new ArrayList<>();
            for (int t = 0; t < 600; t += 16) {
                frames(16);
                emo.commonkit.font.GraphicsContext g = emo.commonkit.font.GraphicsContext.createGraphics(activity, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
                effect.getGraphics(g, projector.getCurrentIndex(), projector);
                alphas.add(((com.android.java.awt.AlphaComposite) g.getComposite()).getAlpha());
            }
            // the fade starts almost clear and rises frame by frame to whole; the appear is whole from its first frame
            assertTrue(alphas.toString(), fade ? alphas.get(0) < 0.1F && alphas.get(15) > alphas.get(0) : alphas.get(0) == 1.0F);
            assertEquals(1.0F, alphas.get(alphas.size() - 1), 0.0F);
            show.pause().stop().destroy();
        }
    }

    /** A video linked by its bare name (Target="clip.mp4", lying beside the presentation) plays when its shape is tapped in the show. */
    @Test
    public void aVideoLinkedBesideThePresentationPlaysOnATap() throws Exception {
        File source = File.createTempFile("media", ".pptx");
        File clip = File.createTempFile("clip", ".mp4", source.getParentFile());
        try (ZipFile in = new ZipFile(new File(SlideShowPlayTest.class.getResource("/emo/fc/h/animation/Picture.pptx").toURI()));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(source))) {
            for (ZipEntry entry : java.util.Collections.list(in.entries())) {
                String part = new String(in.getInputStream(entry).readAllBytes(), StandardCharsets.ISO_8859_1);
                out.putNextEntry(new ZipEntry(entry.getName()));
                // the picture covers the slide, plays its media on a click and links the clip by its name
                out.write(part.replace("name=\"Picture 2\"/><p:cNvPicPr/><p:nvPr/>", "name=\"Picture 2\"><a:hlinkClick r:id=\"\" action=\"ppaction://media\"/>"
                        + "</p:cNvPr><p:cNvPicPr/><p:nvPr><a:videoFile r:link=\"rId10\"/></p:nvPr>").replace("<a:off x=\"914400\" y=\"2743200\"/><a:ext cx=\"1828800\" "
                        + "cy=\"914400\"/>", "<a:off x=\"0\" y=\"0\"/><a:ext cx=\"9144000\" cy=\"6858000\"/>").replace("image1.png\"/>", "image1.png\"/><Relationship "
                        + "Id=\"rId10\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/video\" Target=\"" + clip.getName()
                        + "\" TargetMode=\"External\"/>").getBytes(StandardCharsets.ISO_8859_1));
                out.closeEntry();
            }
        }
        // the phone's player knows the clip (Robolectric's plays only what it is told of)
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(clip.getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        PGPlayActivity activity = startShow(source);
        SlideShowView view = find(activity.getWindow().getDecorView(), SlideShowView.class);
        Thread.sleep(110);
        SlideInkView layer = find(activity.getWindow().getDecorView(), SlideInkView.class);
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2, 0));
        frames(500);
        assertNotNull(find(activity.getWindow().getDecorView(), com.syrotro.video.VideoPlayer.class));
    }

    @Test
    public void aVideoWhoseFileNameHasAStrayPercentPlaysOnATap() throws Exception {
        File source = File.createTempFile("media", ".pptx");
        File clip = File.createTempFile("100% clip", ".mp4", source.getParentFile());
        try (ZipFile in = new ZipFile(new File(SlideShowPlayTest.class.getResource("/emo/fc/h/animation/Picture.pptx").toURI()));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(source))) {
            for (ZipEntry entry : java.util.Collections.list(in.entries())) {
                String part = new String(in.getInputStream(entry).readAllBytes(), StandardCharsets.ISO_8859_1);
                out.putNextEntry(new ZipEntry(entry.getName()));
                // as above, but the linked clip's name has a "%" that is no escape
                out.write(part.replace("name=\"Picture 2\"/><p:cNvPicPr/><p:nvPr/>", "name=\"Picture 2\"><a:hlinkClick r:id=\"\" action=\"ppaction://media\"/>"
                        + "</p:cNvPr><p:cNvPicPr/><p:nvPr><a:videoFile r:link=\"rId10\"/></p:nvPr>").replace("<a:off x=\"914400\" y=\"2743200\"/><a:ext cx=\"1828800\" "
                        + "cy=\"914400\"/>", "<a:off x=\"0\" y=\"0\"/><a:ext cx=\"9144000\" cy=\"6858000\"/>").replace("image1.png\"/>", "image1.png\"/><Relationship "
                        + "Id=\"rId10\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/video\" Target=\"" + clip.getName()
                        + "\" TargetMode=\"External\"/>").getBytes(StandardCharsets.ISO_8859_1));
                out.closeEntry();
            }
        }
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(clip.getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        PGPlayActivity activity = startShow(source);
        SlideShowView view = find(activity.getWindow().getDecorView(), SlideShowView.class);
        Thread.sleep(110);
        SlideInkView layer = find(activity.getWindow().getDecorView(), SlideInkView.class);
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2, 0));
        frames(500);
        assertNotNull(find(activity.getWindow().getDecorView(), com.syrotro.video.VideoPlayer.class));
        // the show ends, and with it its player (one player plays at a time)
        show.pause().stop().destroy();
    }
}
