/*
 * Registers an in-process binder as the service that Robolectric returns for a bind to the agent's
 * component, and lets TalraVelHelper connect from a real Activity. It then checks that
 * sendContentEvent arrives in the binder's onEvent with the text and document id under the
 * expected keys.
 */
package com.syrotro.talraVel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import app.talravel.TalraVelInteract;
import app.talravel.TalraVelInteractService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The screen's link to the phone's reading agent (a service of the agent's package, bound by the helper). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TalraVelHelperTest {

    /** The agent's side of the link: the bundle of the last event of each type it was sent, under the type. */
    private static class Agent extends TalraVelInteractService.TalraVelInteractServiceBinder {
        /**
         * Events are stored under their type, so a later event of the same type replaces the
         * earlier one.
         */
        final Bundle events = new Bundle();

        Agent() {
            // Attaching the interface under this descriptor makes a Stub.asInterface lookup on
            // this binder return the object itself rather than a proxy.
            attachInterface(this, "com.vivo.agent.talravel.ITalraVelInteractService");
        }

        @Override
        public void onEvent(String event, Bundle extras) {
            events.putBundle(event, extras);
        }

        @Override
        public boolean hasActiveSession() {
            return false;
        }

        @Override
        public void registerCallback(TalraVelInteract callback) {
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    @Test
    public void theDocumentsTextReachesTheAgent() {
        Agent agent = new Agent();
        // Robolectric hands this binder only to a bind that names exactly this component.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.vivo.base.agent", "Agent"), agent);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TalraVelHelper helper = new TalraVelHelper(screen, null);
        helper.connect();
        // Robolectric delivers the service connection through the main looper. Idling it lets the
        // connection complete before any event is sent.
        shadowOf(Looper.getMainLooper()).idle();

        helper.sendContentEvent("7", "Plan for the week", 0, "Plan", null);
        Bundle sent = agent.events.getBundle("type_content");
        // The null check turns a missing event into a failed assertion instead of a
        // NullPointerException. The next line then runs only when the bundle exists.
        assertEquals("Plan for the week", sent == null ? null : sent.getString("key_content"));
        assertEquals("7", sent.getString("key_doc_id"));
        helper.dispose();
    }
}
