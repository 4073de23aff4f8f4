package emo.pg.animatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.architecture.ArchCore;

import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.pg.animatic.phone.ui.PGPlayTopUtilsPhoneView;
import emo.pg.view.PresentationView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A slide show played the way the frame starts it (action 675): through the slides to the end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class SlideShowPlayTest {

    @Test
    public void showAdvancesThroughTheSlidesAndEnds() throws Exception {
        PGPlayActivity activity = startShow();
        Projector projector = find(activity.getWindow().getDecorView(), SlideShowView.class).getProjector();
        assertNotNull(projector);
        assertEquals(0, projector.currentSlideIndex);

        // a key press on the first slide shows the second, the last one
        press(activity, KeyEvent.KEYCODE_SPACE);
        assertEquals(1, projector.currentSlideIndex);
        String lastTip = activity.getString(com.syrotro.office.base.R.string.yozo_play_last_tip);
        assertEquals(lastTip, ShadowToast.getTextOfLatestToast());

        // past the last slide the show stays on it and tells so; back ends the show
        ShadowToast.reset();
        press(activity, KeyEvent.KEYCODE_SPACE);
        assertEquals(1, projector.currentSlideIndex);
        assertEquals(lastTip, ShadowToast.getTextOfLatestToast());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());

        // the play state goes to the cast server when it changes, not at each frame of the show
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
    }

    @Test
    public void aThumbnailTappedJumpsToItsSlide() throws Exception {
        PGPlayActivity activity = startShow();
        Projector projector = find(activity.getWindow().getDecorView(), SlideShowView.class).getProjector();
        // the toolbar's thumbnail button opens the strip of slides; a tap on the second thumbnail
        PGPlayTopUtilsPhoneView top = find(activity.getWindow().getDecorView(), PGPlayTopUtilsPhoneView.class);
        top.getThumbnailIv().performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        RecyclerView strip = find(activity.getWindow().getDecorView(), RecyclerView.class);
        assertEquals(2, strip.getAdapter().getItemCount());
        RecyclerView.ViewHolder second = strip.findViewHolderForAdapterPosition(1);
        assertNotNull(second);
        find(second.itemView, android.widget.ImageView.class).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1, projector.currentSlideIndex);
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

    /** Opens Shapes.pptx (two slides) as the frame does and starts the show on it as the frame's play action does. */
    private static PGPlayActivity startShow() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File source = File.createTempFile("shapes", ".pptx");
        try (InputStream in = SlideShowPlayTest.class.getResourceAsStream("/emo/fc/f/animation/Shapes.pptx")) {
            Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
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
        // the play action's intent (ViewControllerBase action 675)
        Intent intent = new Intent(app, PGPlayActivity.class).putExtra("filePath", source.getPath());
        PGPlayActivity activity = Robolectric.buildActivity(PGPlayActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static void press(PGPlayActivity activity, int key) {
        activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

}
