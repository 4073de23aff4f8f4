package com.syrotro.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogSettingBinding;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings page of a document screen (MoreDialog opens it) for a plain text file: its title,
 * the installed version, and the about row that opens the about page with that version.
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
    }
}
