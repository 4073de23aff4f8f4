package com.vivo.seckeysdk.platform.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The hardware key SDK asks the maker's cipher service for each operation; this system has none, so the
 * SDK's own proxy answers -1000 (no service) after checking its input as it always does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityKeyProxyTest {

    @Test
    public void withoutTheKeyServiceOperationsFail() {
        SecurityKeyProxy keys = new SecurityKeyProxy();
        assertTrue(keys.init(ApplicationProvider.getApplicationContext(), null));
        assertEquals("bad input is refused first", -201, keys.encryptAes(0, new byte[0]).resultCode);
        assertEquals("no key service", -1000, keys.encryptAes(0, "plan".getBytes()).resultCode);
    }
}
