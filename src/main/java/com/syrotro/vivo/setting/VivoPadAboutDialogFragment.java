/*
 * Builds the About dialog, which shows the app version from the "version" argument. It also opens
 * the service agreement or privacy policy, each in a new VivoPadUserAgreementDialog over an asset
 * path. Window style and placement come from VivoDialogFragmentHelper, called from this fragment's
 * onCreate and onViewCreated.
 */
package com.syrotro.vivo.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.sysafen.vivo_sdk.vivo_report.HoverEffectManager;
import com.syrotro.vivo.setting.databinding.VivoSettingAboutDialogFragmentBinding;

public class VivoPadAboutDialogFragment extends VivoSettingBaseDialogFragment {

    private final VivoDialogFragmentHelper fragmentHelper = new VivoDialogFragmentHelper();

    private void showServiceAgreement(View view) {
        // The path is "/android_asset/" followed by the file name held in a string resource; the
        // dialog goes into the activity's fragment manager with an empty tag.
        VivoPadUserAgreementDialog vivoPadUserAgreementDialog = new VivoPadUserAgreementDialog("/android_asset/" + getString(R.string.yozo_ui_user_ServiceAgreement));
        vivoPadUserAgreementDialog.show(requireActivity().getSupportFragmentManager(), "");
    }

    private void showPrivacyPolicy(View view) {

        VivoPadUserAgreementDialog vivoPadUserAgreementDialog = new VivoPadUserAgreementDialog("/android_asset/" + getString(R.string.yozo_ui_user_privacyPolicy));
        vivoPadUserAgreementDialog.show(requireActivity().getSupportFragmentManager(), "");
    }

    private void closeDialog(View view) {
        dismiss();
    }

    private void render(VivoSettingAboutDialogFragmentBinding binding, Context context) {
        // With no arguments the text ends in "V?". With arguments lacking "version", getString
        // gives null and the text ends in "Vnull". Version "3.1" gives the title string followed
        // by " V3.1".
        String version = "?";
        Bundle bundle = getArguments();
        if (bundle != null) {
            version = bundle.getString("version");
        }
        String about_version = getString(R.string.yozotxt_more_dialog_version_title) + " V" + version;

        HoverEffectManager.bindView(binding.backLayout,getLifecycle());
        binding.userAgreement.setOnClickListener(this::showServiceAgreement);
        binding.privateAgreement.setOnClickListener(this::showPrivacyPolicy);
        binding.aboutVersion.setText(about_version);
        binding.iconBackIm.setOnClickListener(this::closeDialog);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentHelper.onCreate(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        VivoSettingAboutDialogFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.vivo_setting_about_dialog_fragment, container, false);
        render(binding, requireContext());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The helper requires the dialog to exist, so this fragment has to be shown as a dialog
        // rather than embedded.
        fragmentHelper.onViewCreated(this);
        super.onViewCreated(view, savedInstanceState);
    }

}
