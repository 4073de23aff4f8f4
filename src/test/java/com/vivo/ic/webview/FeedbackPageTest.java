/*
 * Builds FeedBackActivity through its lifecycle, finds its CommonWebView by walking the view tree,
 * then checks the URL the view loaded last and its JavaScript bridge. Only a handler named "test"
 * answers: calling it and running the main looper finishes the activity, while a call to "close"
 * returns false and leaves the screen open.
 */
package com.vivo.ic.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.syrotro.vivo.setting.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The feedback screen: the maker's help page in its web view, closed by the page's "test" call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class FeedbackPageTest {

    @Test
    public void thePageOpensAndItsCloseCallEndsTheScreen() {
        // setup() takes the activity through create, start and resume, so the page has been loaded
        // before it is read.
        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity activity = controller.get();
        CommonWebView page = findWebView((ViewGroup) activity.getWindow().getDecorView());

        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://support.example/faqstatic/index.html?"));
        // With no identifier service, the oaid query parameter holds the text null.
        assertTrue("no identifier service: the page is asked without the device's ids", url.contains("vvc_oaid=null"));
        // callHandler returns false when no handler is registered under the name.
        assertFalse("no handler is registered under another name", page.getBridge().callHandler("close", "", "1"));
        assertFalse(activity.isFinishing());

        assertTrue(page.getBridge().callHandler("test", "{}", "7"));
        // Runs the main thread's pending work; after that the activity is finishing.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first in child order: each child is checked itself before its own children are
     * searched, and the first match wins. Returns null when the tree holds none.
     */
    private static CommonWebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof CommonWebView) {
                return (CommonWebView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                CommonWebView found = findWebView((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
