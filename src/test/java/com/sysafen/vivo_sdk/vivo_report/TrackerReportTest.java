/*
 * Checks that TrackerReport.initTracker turns on the report SDK's enable flag only when the
 * application info carries FLAG_SYSTEM. The flag is set and read through static calls, so each
 * test clears it first and starts ArchCore.
 */
package com.sysafen.vivo_sdk.vivo_report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.architecture.ArchCore;
import com.vivo.vcode.TrackerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Usage reports go through the phone maker's report SDK only for a build the maker ships. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class TrackerReportTest {

    @Test
    public void anInstalledAppDoesNotTurnReportingOn() {
        Application app = ApplicationProvider.getApplicationContext();
        ArchCore.init(app);
        TrackerConfig.setTrackerEnable(false);

        TrackerReport.initTracker(app, false);

        assertFalse(TrackerConfig.isTrackerEnable());
    }

    @Test
    public void theMakersSystemBuildTurnsItOn() {
        Application app = ApplicationProvider.getApplicationContext();
        ArchCore.init(app);
        TrackerConfig.setTrackerEnable(false);
        // Marks the app as a system app by setting FLAG_SYSTEM on its own ApplicationInfo.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        try {
            TrackerReport.initTracker(app, false);
            assertTrue(TrackerConfig.isTrackerEnable());
        } finally {
            // Done in finally so the flag is cleared even when the assertion fails.
            app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_SYSTEM;
        }
    }
}
