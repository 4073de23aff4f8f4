package com.syrotro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;

import com.syrotro.office.home.ui.R;
import com.vivo.ic.webview.CommonWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The settings' feedback screen: the help page with the device's parameters, closed by the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class FeedBackActivityTest {

    @Test
    public void thePageGetsItsParametersInTheAddressAndCookiesAndClosesTheScreen() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        CommonWebView page = activity.findViewById(R.id.feed_back_fq);

        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://faq.support.example/faqstatic/index.html?"));
        assertTrue(url, url.contains("appCode=YOUR_APP_CODE") && url.contains("vvc_av=35"));
        String cookies = CookieManager.getInstance().getCookie("https://faq.support.example");
        assertTrue(cookies, cookies.contains("appCode=YOUR_APP_CODE") && cookies.contains("vvc_av=35"));

        assertTrue(page.getBridge().callHandler("test", "{}", "1"));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
