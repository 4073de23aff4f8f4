package com.syrotro.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.architecture.ArchCore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The version check the document screens ask of the app's upgrade service through UpgradeHelper
 * (BaseLifecycleActivity: type 0 at start, the PDF screen: type 4 automatic, 3 by the user): the
 * first request only starts the upgrade library, later ones report whether a newer version exists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // OfficeApplication is created once a JVM (AidlFileSystem.init throws on a second test)
public class UpgradeServiceTest {

    @Test
    public void theFirstRequestStartsTheLibraryAndLaterOnesReportNoNewerVersion() {
        Application app = ApplicationProvider.getApplicationContext();
        // the app's start hands the application to ArchCore (OfficeApplication.configArchCore)
        ArchCore.init(app);
        // as Android binds the service the manifest declares for the helper's action
        Intent intent = new Intent("com.syrotro.upgrade.aidl.IUpgradeInterface").setPackage(app.getPackageName());
        IBinder binder = Robolectric.buildService(UpgradeService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, UpgradeService.class), binder);

        final List<String> results = new ArrayList<>();
        UpgradeHelper.IUpgradeResultCallback callback = (requestCode, result) -> results.add(requestCode + ":" + result);

        new UpgradeHelper(app, callback).processUpgrade(0, 7);
        ShadowLooper.idleMainLooper();
        assertEquals("[-1:-1]", results.toString());
        assertTrue(VivoUpgrade.getInstance().isInitUpgrade());

        new UpgradeHelper(app, callback).processUpgrade(4, 11);
        ShadowLooper.idleMainLooper();
        new UpgradeHelper(app, callback).processUpgrade(3, 12);
        ShadowLooper.idleMainLooper();
        // 12: no newer version (11 would offer one); the request code comes back with it
        assertEquals("[-1:-1, 11:12, 12:12]", results.toString());
    }
}
