/*
 * Shows an about screen as an activity. The static launcher packs a version string and an integer
 * type into the intent. onCreate reads both back, inflates the data-binding layout and hands the
 * binding to initView. initView fills the version label, wires the two agreement links and the
 * back icon, and picks title-bar colors from the type. The binding field is shared by setTopBg and
 * onConfigurationChanged, so both rely on onCreate having assigned it first.
 */
package com.syrotro.vivo.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.sysafen.vivo_sdk.vivo_report.HoverEffectManager;
import com.syrotro.vivo.setting.databinding.VivoSettingDialogAboutBinding;

public class AboutVivoDialog extends FragmentActivity {

    private String version;
    private int mType;
    private VivoSettingDialogAboutBinding binding;

    /**
     * Use this to start the activity: onCreate reads both the "version" and "type" extras set
     * here, and getExtras() is null for an intent that carries no extras.
     */
    public static void showInstance(Context context, String version, int type) {
        final Intent intent = new Intent(context, AboutVivoDialog.class);
        intent.putExtra("version", version);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        version = extras.getString("version");
        mType = extras.getInt("type");
        binding = DataBindingUtil.setContentView(this, R.layout.vivo_setting_dialog_about);
        ImmersionBar.with(this).i0(binding.shareTitle).D();

        HoverEffectManager.bindView(binding.backLayout,getLifecycle());
        initView(binding);
    }

    protected void initView(VivoSettingDialogAboutBinding binding) {
        binding.userAgreement.setOnClickListener(this::onServiceAgreementClick);
        binding.privateAgreement.setOnClickListener(this::onPrivacyPolicyClick);
        // Example: version "3.1" gives the title string followed by " V3.1".
        binding.aboutVersion.setText(getString(R.string.yozotxt_more_dialog_version_title) + " V" + version);
        binding.iconBackIm.setOnClickListener(this::onBackClick);
        // White text and the white back icon are the default; only the default branch of the
        // switch below turns them black.
        binding.settingTopTitleTxt.setTextColor(getResources().getColor(R.color.white));
        binding.iconBackIm.setImageResource(R.drawable.yozo_ui_phone_setting_back);
        // Types 0 to 4 each paint the title bar with their own status color and keep the white
        // text; for example, type 2 uses the ss color. Any other value, such as 5 or -1, leaves
        // the background as laid out and switches to black text and a black back icon.
        switch (mType) {
            case 0:
                setTopBg(R.color.yozo_ui_txt_style_color_status_theme);
                break;
            case 1:
                setTopBg(R.color.yozo_ui_pg_style_color_status_theme);
                break;
            case 2:
                setTopBg(R.color.yozo_ui_ss_style_color_status_theme);

                break;
            case 3:
                setTopBg(R.color.yozo_ui_wp_style_color_status_theme);
                break;
            case 4:
                setTopBg(R.color.yozo_ui_pdf_style_color_status_theme);
                break;
            default:
                binding.settingTopTitleTxt.setTextColor(getResources().getColor(R.color.black));
                binding.iconBackIm.setImageResource(R.drawable.ic_vivo_black_back);
                break;
        }
    }

    /**
     * Reads the binding field, so it is only valid once onCreate has assigned it.
     */
    private void setTopBg(int colorRes) {
        binding.shareTitle.setBackgroundResource(colorRes);
    }


    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onPrivacyPolicyClick(View view) {
        // Passes "/android_asset/" followed by the text held in the string resource;
        // UserAgreementDialog receives only that path.
        UserAgreementDialog.showDialog(this, "/android_asset/" + this.getString(R.string.yozo_ui_user_privacyPolicy_AtomNote));
    }

    private void onServiceAgreementClick(View view) {
        UserAgreementDialog.showDialog(this, "/android_asset/" + this.getString(R.string.yozo_ui_user_ServiceAgreement_AtomNote));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.middleView.setVisibility(View.VISIBLE);
            binding.bottomMargin.setVisibility(View.VISIBLE);
        } else {
            binding.middleView.setVisibility(View.GONE);
            binding.bottomMargin.setVisibility(View.GONE);
        }
    }
}
