package com.vivo.clipboard.remote.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import emo.system.link.ClipboardHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The engine's paste asks the maker's cross-device clipboard for its clip (ClipboardHelper.getPrimaryClip); without
 * the maker's service the clip is the system clipboard's, and with none the paste is not told to go on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteClipboardTest {

    @Test
    public void thePasteTakesTheSystemClip() {
        Application app = ApplicationProvider.getApplicationContext();
        ClipboardHelper.init(app);
        boolean[] done = new boolean[1];
        ClipboardHelper.ClipCallback paste = new ClipboardHelper.ClipCallback() {
            @Override
            public void onComplete() {
                done[0] = true;
            }
        };
        ClipboardHelper.getPrimaryClip(paste);
        assertFalse("no clip anywhere: nothing to paste", done[0]);

        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "Quarterly plan"));
        ClipboardHelper.getPrimaryClip(paste);
        assertTrue(done[0]);
        assertEquals("Quarterly plan", ClipboardHelper.getCurrentItem().getData());
    }
}
