/*
 * Shows a web help and feedback page inside a CommonWebView and hands that page device identifiers
 * and app details. onCreate inflates the layout and calls init. init installs a web view client
 * that answers identifier queries, rewrites the cookies for the help host, registers a page
 * handler that closes the screen, and finally loads the page URL carrying the same values as query
 * parameters. getID is the shared source of identifiers: it reads the preference cache first and
 * asks IdentifierHelper only on a miss, writing the answer back. The lifecycle overrides forward
 * activity results to the web view, route the back key into its history and destroy it with the
 * activity.
 */
package com.syrotro;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.syrotro.ui.device.IdentifierHelper;

import com.vivo.ic.webview.CallBack;
import com.vivo.ic.webview.CommonWebView;
import com.vivo.ic.webview.HtmlWebViewClient;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.SharePrefsHelper;

import java.util.HashMap;

public class FeedBackActivity extends AppCompatActivity {
    /**
     * PROTOCOL + HOST is the domain the cookies are set for, and PROTOCOL + HOST + NAME is the
     * page that is loaded.
     */
    private static final String PROTOCOL = "https://";
    private static final String HOST = "faq.support.example";
    private static final String NAME = "/faqstatic/index.html";

    /**
     * Assigned in init; the later lifecycle methods use it and assume init has already run.
     */
    private CommonWebView commonWebView;

    private static final String app_code_value = "YOUR_APP_CODE";
    /**
     * These key names are used both for the URL parameters and for the cookies, so the page sees
     * the same names either way.
     */
    private static final String VVC_VAID = "vvc_vaid";
    private static final String VVC_AAID = "vvc_aaid";
    private static final String VVC_OAID = "vvc_oaid";
    private static final String VVC_APP_VERSION = "vvc_app_version";
    private static final String VVC_AV = "vvc_av";
    private static final String APP_CODE = "appCode";

    /**
     * Returns the cached value stored under mode, treating the literal string "null" as a cache
     * miss. On a miss it looks the value up by mode and stores the result under the same key.
     * "gaid" and unknown modes leave rId as "null", so "null" is stored and returned, and the
     * lookup repeats on every call.
     */
    private String getID(SharePrefsHelper sharePrefsHelper, String mode) {
        String rId = sharePrefsHelper.getString(mode, "null");
        if (rId.equals("null")) {
            switch (mode) {
                case "oaid":
                    rId = IdentifierHelper.getOAID(this);
                    break;
                case "guid":
                    rId = IdentifierHelper.getGUID(this);
                    break;
                case "vaid":
                    rId = IdentifierHelper.getVAID(this);
                    break;
                case "gaid":
                    break;
                case "aaid":
                    rId = IdentifierHelper.getAAID(this);
                    break;
            }
            sharePrefsHelper.setString(mode, rId);
        }
        return rId;
    }

    /**
     * Joins the map into a query string, putting "?" before the first pair and "&&" before each
     * later one. For example, {a=1, b=2} gives "?a=1&&b=2" or "?b=2&&a=1", because HashMap
     * iteration order is not insertion order. An empty map gives "". Values are appended as they
     * are.
     */
    private String getParameter(HashMap<String, String> parameterMap) {
        String rStr = "";
        int index = 0;
        for (String key : parameterMap.keySet()) {
            if (index == 0) {
                rStr += "?";
            } else {
                rStr += "&&";
            }
            rStr = rStr + key + "=" + parameterMap.get(key);
            index++;
        }
        return rStr;
    }

    /**
     * Builds the page URL from the fixed address plus six parameters: three identifiers, the app
     * version name, the OS API level and the app code.
     */
    private String getUrl(SharePrefsHelper sharePrefsHelper) {
        String rStr = PROTOCOL + HOST + NAME;

        String vvo_app_version = "";
        PackageManager pm = this.getPackageManager();
        // If the package lookup throws, the version stays "" and the parameter is sent with an
        // empty value.
        try {
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            vvo_app_version = pi.versionName;
            int vc = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the same preference file name as init, so identifiers cached by the web view client
        // are reused here.
        SharePrefsHelper sph = new SharePrefsHelper(this, "Yozo_options");
        String oaid_value = getID(sph, "oaid");
        String vaid_value = getID(sph, "vaid");
        String aaid_value = getID(sph, "aaid");
        // The API level is sent as a decimal string; on API 30, for example, the parameter becomes
        // vvc_av=30.
        int vvc_av = android.os.Build.VERSION.SDK_INT;

        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put(VVC_VAID, vaid_value);
        parameterMap.put(VVC_AAID, aaid_value);
        parameterMap.put(VVC_OAID, oaid_value);
        parameterMap.put(VVC_APP_VERSION, vvo_app_version);
        parameterMap.put(VVC_AV, Integer.toString(vvc_av));
        parameterMap.put(APP_CODE, app_code_value);
        rStr = rStr + getParameter(parameterMap);

        return rStr;
    }

    /**
     * Rewrites the cookie store so the help host receives the same six values that getUrl puts in
     * the URL.
     */
    private void synCookie(SharePrefsHelper sharePrefsHelper) {
        // Third-party cookie acceptance is set only on API 21 and above, where that call exists.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(commonWebView, true);
            CookieManager.getInstance().flush();
        }
        // Below API 21, CookieSyncManager must be created here so that getInstance().sync() at the
        // end of this method has an instance.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies and then all stored cookies are removed before the six values below are
        // written.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();

        String vvo_app_version = "";
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            vvo_app_version = pi.versionName;
            int vc = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharePrefsHelper sph = new SharePrefsHelper(this, "Yozo_options");
        String oaid_value = getID(sph, "oaid");
        String vaid_value = getID(sph, "vaid");
        String aaid_value = getID(sph, "aaid");

        int vvc_av = android.os.Build.VERSION.SDK_INT;
        // Each setCookie call stores one name=value pair for the host; the values are the same
        // ones getUrl sends as parameters.
        cookieManager.setCookie(PROTOCOL + HOST, VVC_VAID + "=" + vaid_value);
        cookieManager.setCookie(PROTOCOL + HOST, VVC_AAID + "=" + aaid_value);
        cookieManager.setCookie(PROTOCOL + HOST, VVC_OAID + "=" + oaid_value);
        cookieManager.setCookie(PROTOCOL + HOST, VVC_APP_VERSION + "=" + vvo_app_version);
        cookieManager.setCookie(PROTOCOL + HOST, VVC_AV + "=" + Integer.toString(vvc_av));
        cookieManager.setCookie(PROTOCOL + HOST, APP_CODE + "=" + app_code_value);

        // Persists the cookies before the page loads, using flush on API 21 and above and the sync
        // manager below it.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Order matters: the client is installed and the cookies are written before loadUrl, so the
     * first request already carries them.
     */
    private void init() {
        commonWebView = (CommonWebView) findViewById(R.id.feed_back_fq);
        SharePrefsHelper sharePrefsHelper = new SharePrefsHelper(this, "Yozo_options");
        // The anonymous client answers the page's identifier queries. aaid, gaid, oaid and vaid go
        // through getID with the shared cache; the account fields return empty strings and isLogin
        // reports false.
        HtmlWebViewClient webViewClient = new HtmlWebViewClient(getApplicationContext(), commonWebView.getBridge(), commonWebView) {//自己实现父类，传入javaBridge
            @Override
            public String getAaid() {
                return getID(sharePrefsHelper, "aaid");
            }

            @Override
            public String getGaid() {
                return getID(sharePrefsHelper, "gaid");
            }

            @Override
            public String getOaid() {
                return getID(sharePrefsHelper, "oaid");
            }

            @Override
            public String getUfsid() {
                return "";
            }

            @Override
            public String getOpenId() {
                return "";
            }

            @Override
            public String getUserName() {
                return "";
            }

            @Override
            public String getImei() {
                return "";
            }

            @Override
            public String getElapsedtime() {
                return "";
            }

            @Override
            public String getToken() {
                return "";
            }

            @Override
            public boolean isLogin() {
                return false;
            }

            @Override
            public String getVaid() {
                return getID(sharePrefsHelper, "vaid");
            }

            @Override
            public String getValueForCookies(HashMap<String, String> hashMap) {
                return "";
            }
        };
        commonWebView.setWebViewClient(webViewClient);
        synCookie(sharePrefsHelper);

        // When the page calls the "test" handler, this screen closes; both callback arguments are
        // ignored.
        commonWebView.addJavaHandler("test", new CallBack() {
            @Override
            public void onCallBack(String s, String s1) {
                FeedBackActivity.this.finish();
            }
        });

        // Loading comes last, after the client, cookies and handler are in place.
        commonWebView.loadUrl(getUrl(sharePrefsHelper));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed on to the web view.
        commonWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        commonWebView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is offered to the web view first. If goBackToCorrectPage(-1) returns true,
        // the event is consumed and the screen stays open; otherwise the default key handling
        // runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && commonWebView.goBackToCorrectPage(-1)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
