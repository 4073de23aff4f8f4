/*
 * Opens a help page in a web view and passes it the app version, the Android SDK level, an app
 * code and three device identifiers, twice over: as cookies on the host and as query parameters in
 * the URL. onCreate sets the layout and calls init. init installs a web view client, seeds the
 * cookies, registers a JavaScript handler and then loads the URL, in that order so the cookies
 * exist before the first request. Back presses, activity results and destruction are all forwarded
 * to the same web view held in commonWebView.
 */
package com.syrotro.vivo.setting;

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

import java.util.HashMap;

public class FeedBackActivity extends AppCompatActivity {

    /**
     * Cookies are scoped to PROTOCOL + HOST and the page is PROTOCOL + HOST + NAME, so changing
     * HOST or PROTOCOL moves both together.
     */
    private static final String HOST = "support.example";
    private static final String PROTOCOL = "https://";
    private static final String NAME = "/faqstatic/index.html";
    /**
     * These names serve both as cookie names and as query parameter keys, so the page sees the
     * same keys either way.
     */
    private static final String VVC_VAID = "vvc_vaid";
    private static final String VVC_AAID = "vvc_aaid";
    private static final String VVC_OAID = "vvc_oaid";
    private static final String VVC_APP_VERSION = "vvc_app_version";
    private static final String VVC_AV = "vvc_av";
    private static final String APP_CODE = "appCode";
    private static final String app_code_value = "YOUR_APP_CODE";

    private CommonWebView commonWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vivo_setting_activity_feed_back);

        init();
    }

    private void init() {
        commonWebView = findViewById(R.id.vivo_setting_feed_back_fq);
        // The client reports no signed-in user and returns empty strings for the account, IMEI,
        // elapsed time and cookie values. Only the four identifier getters return data, each read
        // from IdentifierHelper for this activity.
        commonWebView.setWebViewClient(new HtmlWebViewClient(getApplicationContext(), commonWebView.getBridge(), commonWebView) {

            @Override
            public boolean isLogin() {
                return false;
            }

            @Override
            public String getUserName() {
                return "";
            }

            @Override
            public String getToken() {
                return "";
            }

            @Override
            public String getOpenId() {
                return "";
            }

            @Override
            public String getImei() {
                return "";
            }

            @Override
            public String getUfsid() {
                return "";
            }

            @Override
            public String getGaid() {
                return IdentifierHelper.getGUID(FeedBackActivity.this);
            }

            @Override
            public String getOaid() {
                return IdentifierHelper.getOAID(FeedBackActivity.this);
            }

            @Override
            public String getVaid() {
                return IdentifierHelper.getVAID(FeedBackActivity.this);
            }

            @Override
            public String getAaid() {
                return IdentifierHelper.getAAID(FeedBackActivity.this);
            }

            @Override
            public String getElapsedtime() {
                return "";
            }

            @Override
            public String getValueForCookies(HashMap<String, String> hashMap) {
                return "";
            }
        });

        //核心函数，给cookies一个值
        synCookie();

        // Whatever callId and data the page sends to the "test" handler, the activity finishes.
        commonWebView.addJavaHandler("test", new CallBack() {
            @Override
            public void onCallBack(String callId, String data) {
                FeedBackActivity.this.finish();
            }
        });

        String safeUrl = getUrl();
        commonWebView.loadUrl(safeUrl);
    }

    private void synCookie() {
        //核心函数，给cookies一个值
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and later, third-party cookies are allowed for this web view. Below 21,
            // CookieSyncManager must be created here before its sync is used at the end of the
            // method.
            CookieManager.getInstance().setAcceptThirdPartyCookies(commonWebView, true);
            CookieManager.getInstance().flush();
        }

        //同步cookies
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Clearing every stored cookie, not only this host's, leaves just the six values set below
        // in the store when the page loads.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();

        // Stays empty if the package lookup throws, so the version cookie is then set with an
        // empty value.
        String appVersion = "";
        //获取包管理器
        PackageManager mPackageManager = getPackageManager();
        //获取包信息
        try {
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(getPackageName(), 0);
            //获取版本号
            appVersion = mPackageInfo.versionName;
            int versionCode = mPackageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String oaID = IdentifierHelper.getOAID(this);
        String vaID = IdentifierHelper.getVAID(this);
        String aaID = IdentifierHelper.getAAID(this);
        String guid = IdentifierHelper.getGUID(this);
        int andVersion = Build.VERSION.SDK_INT;
        // Each call stores one name=value pair for the host; for example, the SDK cookie becomes
        // vvc_av=30 on API 30.
        cookieManager.setCookie(PROTOCOL + HOST, VVC_VAID + "=" + vaID);
        cookieManager.setCookie(PROTOCOL + HOST, VVC_AAID + "=" + aaID);
        cookieManager.setCookie(PROTOCOL + HOST, VVC_OAID + "=" + oaID);
        cookieManager.setCookie(PROTOCOL + HOST, VVC_APP_VERSION + "=" + appVersion);
        cookieManager.setCookie(PROTOCOL + HOST, VVC_AV + "=" + Integer.toString(andVersion));
        cookieManager.setCookie(PROTOCOL + HOST, APP_CODE + "=" + app_code_value);

        // Persists the cookies set above before init goes on to load the page.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Rebuilds the same six values that synCookie sets and appends them to the page path as a
     * query string.
     */
    private String getUrl() {
        //获取包管理器
        PackageManager mPackageManager = getPackageManager();
        //获取包信息
        String appVersion = "";
        int versionCode = 0;
        try {
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(getPackageName(), 0);
            //获取版本号
            appVersion = mPackageInfo.versionName;
            versionCode = mPackageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String oaID = IdentifierHelper.getOAID(this);
        String vaID = IdentifierHelper.getVAID(this);
        String aaID = IdentifierHelper.getAAID(this);
        String guid = IdentifierHelper.getGUID(this);
        int andVersion = Build.VERSION.SDK_INT;

        HashMap<String, String> arrayMap = new HashMap<>();
        arrayMap.put(VVC_VAID, vaID);
        arrayMap.put(VVC_AAID, aaID);
        arrayMap.put(VVC_OAID, oaID);
        arrayMap.put(VVC_APP_VERSION, appVersion);
        arrayMap.put(VVC_AV, Integer.toString(andVersion));
        arrayMap.put(APP_CODE, app_code_value);
        String s = getParameter(arrayMap);
        return PROTOCOL + HOST + NAME + s;
    }

    /**
     * Joins the entries as key=value, with "?" before the first entry and "&&" before each later
     * one; for example, {a=1, b=2} may give "?a=1&&b=2". Order follows HashMap iteration, not
     * insertion, and an empty map gives an empty string.
     */
    private String getParameter(HashMap<String, String> arrayMap) {
        String baseUrl = "";
        int i = 0;
        for (String key : arrayMap.keySet()) {
            baseUrl += ((i == 0) ? ("?") : ("&&")) + key + "=" + arrayMap.get(key);
            i++;
        }
        return baseUrl;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When goBackToCorrectPage(-1) returns true, the back key is consumed; otherwise the
        // default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && commonWebView.goBackToCorrectPage(-1)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, so the web view also receives every result delivered to the
        // activity.
        commonWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        commonWebView.destroy();
        super.onDestroy();
    }
}
