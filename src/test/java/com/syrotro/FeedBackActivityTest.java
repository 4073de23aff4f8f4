/*
 * Drives the settings dialog of a document screen to the feedback screen and checks that screen's
 * web page. A click on the dialog's feedback row must start FeedBackActivity. That activity is
 * then built from the same intent. Its web view's last loaded URL and the cookies for the support
 * host must both carry the app code and version parameters. A call into the page's bridge must
 * then make the activity finish.
 */
package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.syrotro.dialog.SettingDialog;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogSettingBinding;
import com.vivo.ic.webview.CommonWebView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Feedback from the settings page of a document screen: its row opens the feedback screen, the help
 * page with the device's parameters, which the page closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class FeedBackActivityTest {

    @Test
    public void theFeedbackRowOpensThePageWithTheParametersInTheAddressAndCookies() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingDialog settings = new SettingDialog(0, "/sdcard/Notes.txt", null, null);
        settings.show(screen.getSupportFragmentManager(), "SettingDialog");
        // show() only commits a fragment transaction, so the main looper is idled to run it;
        // without this the dialog has no view yet and requireView would throw.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        YozoUiDialogSettingBinding rows = DataBindingUtil.getBinding(settings.requireView());
        assertTrue(rows.settingFeedbackLl.performClick());
        // The shadow records started intents instead of launching them, and gives null when the
        // click started nothing, which the next assert reports.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the row opens the feedback screen", open);
        assertEquals(FeedBackActivity.class.getName(), open.getComponent().getClassName());

        // Built from the recorded intent, so whatever extras the settings row put in it reach the
        // activity.
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class, open).setup().get();
        CommonWebView page = activity.findViewById(R.id.feed_back_fq);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://faq.support.example/faqstatic/index.html?"));
        assertTrue(url, url.contains("appCode=YOUR_APP_CODE") && url.contains("vvc_av=35"));
        // The cookie must carry the same two parameters as the URL's query, read for the host's
        // root.
        String cookies = CookieManager.getInstance().getCookie("https://faq.support.example");
        assertTrue(cookies, cookies.contains("appCode=YOUR_APP_CODE") && cookies.contains("vvc_av=35"));

        assertTrue(page.getBridge().callHandler("test", "{}", "1"));
        // Idled so that any work the bridge handler posted to the main looper runs before
        // isFinishing is read.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
