package com.vivo.upgradelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.architecture.ArchCore;
import com.syrotro.upgrade.VivoUpgrade;
import com.syrotro.upgrade.VivoUpgradeCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Checking for a new version when the phone maker's upgrade server cannot be reached. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // OfficeApplication is created once a JVM (AidlFileSystem.init throws on a second test)
public class UpgradeCheckTest {

    @Test
    public void theCheckReportsNoNewVersionAndNothingIsDownloaded() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // The app's start (OfficeApplication.onCreate -> initSubModule -> configArchCore) hands the
        // application to ArchCore before any screen runs; the usage report reads the setting through it.
        ArchCore.init(app);
        final int[] state = {-1};
        final int[] version = {-1};
        final int[] upgrades = new int[1];
        VivoUpgradeCallback callback = new VivoUpgradeCallback() {
            @Override
            public void upgradeStatus(boolean finished) {
                upgrades[0]++;
            }

            @Override
            public void versionInfo(int stat, int versionCode) {
                state[0] = stat;
                version[0] = versionCode;
            }
        };
        VivoUpgrade upgrade = VivoUpgrade.getInstance();
        upgrade.initVivoUpgrade(app);
        assertTrue(upgrade.isInitUpgrade());

        upgrade.checkVersionByUser(callback, VivoUpgrade.FLAG_CHECK_BY_USER);
        ShadowLooper.idleMainLooper();

        assertNotEquals("210 would offer a newer version", 210, state[0]);
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode, version[0]);
        upgrade.startUpgrade(app, callback, null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, upgrades[0]);
    }
}
