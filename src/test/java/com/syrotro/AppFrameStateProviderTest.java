/*
 * Starts AppFrameStateProvider under its authority with Robolectric and queries it through the
 * application's ContentResolver. Each known path must return one row whose named column holds 1,
 * and an unknown path must throw IllegalArgumentException. Creating the provider must also leave a
 * named activity component disabled.
 */
package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The feature flags another app (the file manager) reads from the provider the manifest names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class AppFrameStateProviderTest {
    private static final String AUTHORITY = "com.syrotro.office.AppFrameStateProvider";

    @Test
    public void eachFlagIsOneRowUnderItsColumnAndAnUnknownPathFails() {
        Robolectric.buildContentProvider(AppFrameStateProvider.class).create(AUTHORITY);
        Context context = ApplicationProvider.getApplicationContext();
        ContentResolver resolver = context.getContentResolver();

        assertFlag(resolver, "support_new", "state_new");
        // Two different paths answer in the same state_new column.
        assertFlag(resolver, "support_new_normal", "state_new");
        assertFlag(resolver, "support_thumbnail", "state_thumbnail");
        try {
            resolver.query(Uri.parse("content://" + AUTHORITY + "/support_other"), null, null, null, null);
            fail("an unknown path must fail");
        } catch (IllegalArgumentException expected) {
        }
        // on a phone the provider turns off the pad slideshow screens
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, "com.syrotro.multiprocess.PGPlayPadActivity0")));
    }

    private static void assertFlag(ContentResolver resolver, String path, String column) {
        // try-with-resources closes each cursor. getColumnIndexOrThrow fails the test when the
        // column name is absent, rather than returning -1.
        try (Cursor cursor = resolver.query(Uri.parse("content://" + AUTHORITY + "/" + path), null, null, null, null)) {
            // Each flag must be exactly one row.
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow(column)));
        }
    }
}
