/*
 * Static entry points that open the pad settings screens: the About dialog, the settings container
 * activity, and a chooser for viewing a file in another app. setting picks a dialog-style or a
 * full-screen container through SettingUtil.isModeDialog, which it feeds the current
 * configuration's text form.
 */
package com.syrotro.vivo.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.syrotro.vivo.setting.v2.VivoPadSettingContainerActivity;
import com.syrotro.vivo.setting.v2.VivoPadSettingContainerDialogActivity;

public class VivoPadComponent {

    public static void about(FragmentActivity activity, String version, int doc_type) {
        aboutInDialog(activity, version, doc_type);
    }

    private static void aboutInDialog(FragmentActivity activity, String version, int doc_type) {
        VivoPadAboutDialogFragment vivoSettingAboutDialogFragment = new VivoPadAboutDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("version", version);
        vivoSettingAboutDialogFragment.setArguments(bundle);
        // The fragment is tagged with VivoPadSettingDialogFragment's class name, not its own.
        vivoSettingAboutDialogFragment.show(activity.getSupportFragmentManager(), VivoPadSettingDialogFragment.class.getName());
    }

    private static void agreementInDialog(FragmentActivity activity, String path) {
        VivoPadUserAgreementDialog vivoPadUserAgreementDialog = new VivoPadUserAgreementDialog();
        Bundle bundle = new Bundle();
        bundle.putString("mFilePath", path);
        vivoPadUserAgreementDialog.setArguments(bundle);
        vivoPadUserAgreementDialog.show(activity.getSupportFragmentManager(), "");
    }

    private static boolean isShowInDialog(FragmentActivity activity) {
        Configuration newConfig = activity.getResources().getConfiguration();
        return SettingUtil.isModeDialog(newConfig.toString(), activity);
    }

    /**
     * 用第三方应用打开文件
     */
    public static void otherAppOpen(FragmentActivity activity, String url, Uri nativePath) {
        // The url argument is used as the MIME type. From Android N on, the read-permission flag
        // lets the app picked in the chooser read the content URI.
        Intent i = new Intent("android.intent.action.VIEW");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setType(url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        i.setDataAndType(nativePath, url);
        activity.startActivity(Intent.createChooser(i, activity.getString(R.string.yozo_ui_more_dialog_open_mode)));
    }

    public static void setting(int doc_type, @NonNull FragmentActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", doc_type);
        // The "type" extra carries doc_type. The dialog-style container is chosen when
        // isShowInDialog reports dialog mode for the current configuration.
        Intent intent = new Intent(activity, isShowInDialog(activity) ? VivoPadSettingContainerDialogActivity.class : VivoPadSettingContainerActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
