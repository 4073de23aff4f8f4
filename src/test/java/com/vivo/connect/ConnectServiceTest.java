/*
 * Runs the connection SDK with both of its services declared unbindable, so each bind attempt
 * fails. The setup also clears ConnectBase's static client and scene-sync fields, so each test
 * builds them again against the unbindable services and does not reuse one from an earlier test.
 * With no service, a request's task comes back failed with code 403, the NFC touch callback never
 * fires and the reported version is negative; TaskImpl also refuses a second result.
 */
package com.vivo.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import androidx.test.core.app.ApplicationProvider;

import com.vivo.connect.sdk.f.TaskImpl;
import com.vivo.connect.tasks.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The phone maker's connection service (device link, NFC scene sharing) on a phone without it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class ConnectServiceTest {

    private Application app;

    @Before
    public void withoutTheConnectionService() {
        app = ApplicationProvider.getApplicationContext();
        // Robolectric makes a bind to this component fail.
        shadowOf(app).declareComponentUnbindable(
                new ComponentName("com.vivo.connbase", "com.vivo.connbase.VivoConnectService"));
        shadowOf(app).declareComponentUnbindable(
                new ComponentName("com.vivo.connbase", "com.vivo.connbase.nfc.SceneSyncService"));
        // Both fields hold instances cached across calls; without the reset, a test could get one
        // built before the services were made unbindable.
        ConnectBase.connectClient = null;
        ConnectBase.scenceSync = null;
    }

    @Test
    public void aRequestFailsAtOnceWithTheBindError() {
        Task<String> task = ConnectBase.getConnectionClient(app).getDeviceId();

        // The task is complete when it is returned, before the looper has run.
        assertTrue(task.isComplete());
        assertFalse(task.isSuccessful());
        assertEquals(403, task.getErrorCode());
        final Exception[] failure = new Exception[1];
        task.addOnFailureListener(e -> failure[0] = e);
        // Runs what is queued on the main looper, so the listener has been called before its
        // exception is read.
        ShadowLooper.idleMainLooper();
        assertEquals("bindService error", failure[0].getMessage());
    }

    @Test
    public void theNfcTouchCallbackIsNeverCalled() {
        final int[] touches = new int[1];
        ConnectBase.getScenceSync(app).setTagTouchedCallBack(app.getPackageName(), () -> touches[0]++);
        ShadowLooper.idleMainLooper();

        assertEquals(0, touches[0]);
        // A negative version is what the client reports when no service is bound.
        assertTrue(ConnectBase.getConnectionClient(app).getConnectBaseVersion() < 0);
    }

    @Test
    public void aTaskCompletesOnlyOnce() {
        TaskImpl<String> task = new TaskImpl<>();
        task.setResult("id");
        try {
            // A second setResult throws IllegalStateException and leaves the first result in
            // place.
            task.setResult("again");
            throw new AssertionError("a second result was taken");
        } catch (IllegalStateException expected) {
            assertEquals("id", task.getResult());
        }
    }
}
