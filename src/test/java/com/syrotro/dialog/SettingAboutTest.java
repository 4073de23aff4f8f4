package com.syrotro.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.syrotro.architecture.ArchCore;

import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogSettingBinding;
import com.syrotro.upgrade.UpgradeHelper;
import com.syrotro.upgrade.UpgradeService;
import com.syrotro.vivo.setting.UpgradeActivity;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings page of a document screen (MoreDialog opens it) for a plain text file: its title,
 * the installed version, the about row that opens the about page with that version and its link to the
 * user agreement, and the version row's check, which the upgrade library's stand-in answers "no newer version".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class SettingAboutTest {

    @Test
    public void theSettingsShowTheVersionAndTheAboutRowOpensTheAboutPage() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String version = screen.getPackageManager().getPackageInfo(screen.getPackageName(), 0).versionName;

        SettingDialog settings = new SettingDialog(0, "/sdcard/Notes.txt", null, null);
        settings.show(screen.getSupportFragmentManager(), "SettingDialog");
        ShadowLooper.idleMainLooper();
        View page = settings.requireView();
        assertEquals(screen.getString(R.string.yozo_ui_setting_txt),
                ((TextView) page.findViewById(R.id.setting_document_title)).getText().toString());
        // a text file has no comments or revisions to show
        assertEquals(View.GONE, page.findViewById(R.id.setting_document_ll).getVisibility());
        assertEquals("V" + version, ((TextView) page.findViewById(R.id.setting_version)).getText().toString());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        YozoUiDialogSettingBinding rows = DataBindingUtil.getBinding(page);
        assertTrue(rows.settingAboutLl.performClick());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AboutVivoDialog about = (AboutVivoDialog) screen.getSupportFragmentManager().findFragmentByTag("AboutVivoDialog");
        assertNotNull(about);
        assertEquals(screen.getString(R.string.yozotxt_more_dialog_version_title) + " V" + version,
                ((TextView) about.requireView().findViewById(R.id.about_version)).getText().toString());

        // the about page's link opens the user agreement: the app's own page, shown from its assets
        about.requireView().findViewById(R.id.user_agreement).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        UserAgreementDialog agreement = (UserAgreementDialog) screen.getSupportFragmentManager().findFragmentByTag("UserAgreementDialog");
        assertNotNull(agreement);
        WebView html = webView(agreement.requireView());
        String url = shadowOf(html).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/"));
        try (InputStream text = screen.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(text.read() >= 0);
        }
    }

    @Test
    public void theVersionRowsCheckIsAnsweredNoNewerVersion() {
        Application app = ApplicationProvider.getApplicationContext();
        ArchCore.init(app); // as the app's start does (OfficeApplication.configArchCore)
        // a document screen starts the upgrade library through the app's upgrade service when it opens (BaseLifecycleActivity)
        Intent bind = new Intent("com.syrotro.upgrade.aidl.IUpgradeInterface").setPackage(app.getPackageName());
        IBinder service = Robolectric.buildService(UpgradeService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, UpgradeService.class), service);
        new UpgradeHelper(app).processUpgrade(0);
        ShadowLooper.idleMainLooper();
        // the user has let the app change system settings, which the check asks for
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);

        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingDialog settings = new SettingDialog(0, "/sdcard/Notes.txt", null, null);
        settings.show(screen.getSupportFragmentManager(), "SettingDialog");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        YozoUiDialogSettingBinding rows = DataBindingUtil.getBinding(settings.requireView());
        assertTrue(rows.settingVersionLl.performClick());
        assertEquals(View.VISIBLE, rows.progressBarLoading.getVisibility());
        Intent check = shadowOf(screen).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), check.getComponent().getClassName());

        // the check runs once its window has the focus; the stand-in knows no newer version
        ActivityController<UpgradeActivity> upgrade = Robolectric.buildActivity(UpgradeActivity.class, check).setup();
        upgrade.get().onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(upgrade.get().isFinishing());
        assertEquals(12, shadowOf(upgrade.get()).getResultCode());
        shadowOf(screen).receiveResult(check, 12, null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, rows.progressBarLoading.getVisibility());
        assertEquals(View.GONE, rows.upgradeIcon.getVisibility());
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
