package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.syrotro.ui.fragment.MDFileFragment;
import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import push.sdk.PushSdkHelper;

/**
 * The phone maker's cast and read-aloud services as the text frame's more dialog reaches them, on
 * a phone that lacks them: the File tab offers cast only on the maker's system and read aloud only
 * with the maker's voice assistant; a cast tapped where the cast service is missing fails to bind
 * and casts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class FrameMakerServicesTest {

    @Test
    public void withoutTheMakersSystemTheFileTabOffersNeitherCastNorReadAloud() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        View files = fileTab(frame);

        assertNotNull("the tab lists the document info", FrameRun.find(files, frame.getString(R.string.yozo_ui_content_description_file_info)));
        assertNull("no cast", FrameRun.find(files, frame.getString(R.string.yozopdf_more_dialog_cast_screen)));
        assertNull("no read aloud", FrameRun.find(files, frame.getString(R.string.yozo_ui_read_aloud)));
    }

    @Test
    public void castWithoutTheCastServiceFailsToBindAndCastsNothing() throws Exception {
        ShadowSystemProperties.override("ro.vivo.os.version", "13.0");
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).declareComponentUnbindable(
                new ComponentName("com.vivo.upnpserver", "com.vivo.upnpserver.sdk.UpnpSdkService"));
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        View cast = FrameRun.find(fileTab(frame), frame.getString(R.string.yozopdf_more_dialog_cast_screen));
        assertNotNull("the maker's system offers cast", cast);

        while (!cast.hasOnClickListeners()) {
            cast = (View) cast.getParent();
        }
        cast.performClick();
        FrameRun.settle(500, () -> false);

        Object controller = frame.getViewController();
        assertFalse("not bound", (Boolean) ReflectionHelpers.getField(controller, "mIsBindSuccess"));
        assertFalse("not casting", (Boolean) ReflectionHelpers.getField(controller, "mIsCastSuccess"));
        assertNull("no device", PushSdkHelper.getInstance().queryConnectedDevice());
        assertFalse(frame.isFinishing());
        assertEquals("one bind asked for", 1, shadowOf(app).getBoundServiceConnections().stream()
                .filter(c -> c.getClass().getName().startsWith(PushSdkHelper.class.getName())).count());
    }

    /** The File tab of the frame's more dialog, opened from the title bar's more button. */
    private static View fileTab(AppFrameActivityAbstract frame) throws InterruptedException {
        ((com.syrotro.ui.widget.TitleToolbar) frame.findViewById(R.id.yozo_ui_app_frame_title_toolbar))
                .getItemView(R.id.yozo_ui_toolbar_button_more).performClick();
        FrameRun.settle(1000, () -> false);
        for (Fragment page : frame.getSupportFragmentManager().getFragments()) {
            if (page instanceof MDFileFragment && page.getView() != null) {
                return page.getView().findViewById(R.id.more_dialog_file_recyclerview);
            }
        }
        throw new AssertionError("no File tab");
    }
}
