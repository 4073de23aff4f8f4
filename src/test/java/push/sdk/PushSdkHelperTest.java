package push.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import app.callback.ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import push.PushSdk;

/** Casting through the phone maker's cast service, on a phone where that service is missing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class PushSdkHelperTest {

    @Test
    public void withoutTheCastServiceNothingConnectsAndNothingIsCast() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).declareComponentUnbindable(
                new ComponentName("com.vivo.upnpserver", "com.vivo.upnpserver.sdk.UpnpSdkService"));
        final int[] outcomes = new int[2];
        PushSdk sdk = PushSdk.getInstance();
        sdk.setBindCallback(new ResultCallback() {
            @Override
            public void onSuccess() {
                outcomes[0]++;
            }

            @Override
            public void onFail() {
                outcomes[1]++;
            }
        });

        sdk.bindSdk(app, 3, 3);
        ShadowLooper.idleMainLooper();
        sdk.pushDocument("/sdcard/a.pdf");

        assertEquals("the bind never succeeds", 0, outcomes[0]);
        assertNull("no device is connected", sdk.getConnectedDevice());
        assertFalse(sdk.isCasting(app));
        // unbinding fails the callback still waiting for the bind
        PushSdkHelper.getInstance().unbindSdk();
        assertEquals(1, outcomes[1]);
    }

    @Test
    public void castStatusSettingOfOneReadsAsConnected() {
        Application app = ApplicationProvider.getApplicationContext();
        Settings.Global.putInt(app.getContentResolver(), "upnp_cast_connect_status", 1);
        assertEquals(true, PushSdk.getInstance().isCasting(app));
        Settings.Global.putInt(app.getContentResolver(), "upnp_cast_connect_status", 2);
        assertFalse(PushSdk.getInstance().isCasting(app));
    }
}
