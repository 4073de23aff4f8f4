/*
 * Shows the about page: version text built from the "version" argument, two links that push the
 * service agreement or privacy policy page onto the setting_container back stack, and a back
 * button. Each push records which document is open in the activity intent under
 * "fragment_web_index" (0 for the agreement, 1 for privacy). When the arguments carry a
 * "fragment_level" above 2, render reads that index back and reopens the same document right after
 * the about page is built. Back resets the index to 0 and hands off to the activity's back
 * handling.
 */
package com.syrotro.vivo.setting.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.sysafen.vivo_sdk.vivo_report.HoverEffectManager;
import com.syrotro.vivo.setting.DialogActivity;
import com.syrotro.vivo.setting.R;
import com.syrotro.vivo.setting.databinding.VivoSettingAboutFragmentPageBinding;

public class VivoPadAboutFragment extends Fragment {

    private void openUserAgreement(View view) {
        // The path is the asset prefix plus a resource string; VivoPadUserAgreementFragment stores
        // it as its "mFilePath" argument.
        Fragment userAgreementFragment = new VivoPadUserAgreementFragment("/android_asset/" + getString(R.string.yozo_ui_user_ServiceAgreement));
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.setting_container, userAgreementFragment)
                .addToBackStack(null)
                .commit();
        // The index goes into the activity intent because the base activity reuses that intent
        // when it relaunches in the other window mode, and render then reopens the matching
        // document.
        requireActivity().getIntent().putExtra("fragment_web_index", 0);
    }

    private void openPrivacyPolicy(View view) {
        Fragment userAgreementFragment = new VivoPadUserAgreementFragment("/android_asset/" + getString(R.string.yozo_ui_user_privacyPolicy));
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.setting_container, userAgreementFragment)
                .addToBackStack(null)
                .commit();
        requireActivity().getIntent().putExtra("fragment_web_index", 1);
    }

    private void dismiss() {
        // The index is reset before popping, so a later relaunch does not reopen a document that
        // was already closed.
        requireActivity().getIntent().putExtra("fragment_web_index", 0);
        requireActivity().onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        VivoSettingAboutFragmentPageBinding binding = DataBindingUtil.inflate(inflater, R.layout.vivo_setting_about_fragment_page, container, false);
        render(binding);
        return binding.getRoot();
    }

    private void onBackButtonClicked(View view) {
        dismiss();
    }

    private void render(VivoSettingAboutFragmentPageBinding binding) {
        if (!(requireActivity() instanceof DialogActivity)) {
            binding.linearLayout.setBackgroundResource(R.color.white);
        }
        Bundle bundle = getArguments();
        // With no arguments the version shows as "?".
        String version = bundle != null ? bundle.getString("version") : "?";
        String aboutVersion = getString(R.string.yozotxt_more_dialog_version_title) + " V" + version;
        HoverEffectManager.bindView(binding.backLayout, getLifecycle());
        binding.userAgreement.setOnClickListener(this::openUserAgreement);
        binding.privateAgreement.setOnClickListener(this::openPrivacyPolicy);
        binding.aboutVersion.setText(aboutVersion);
        binding.iconBackIm.setOnClickListener(this::onBackButtonClicked);
        // The level defaults to 1 when absent, which never triggers the reopen below.
        int level = bundle != null ? bundle.getInt("fragment_level", 1) : 1;
        // A level above 2 arrives only through arguments passed down from a relaunch. For example,
        // settings, about and agreement stacked gives 3.
        if (level > 2) {
            // The bundle is non-null here, since a level above 2 can only come from it.
            int tag = bundle.getInt("fragment_web_index", 0);
            Fragment fragment;
            if (tag == 0) {
                fragment = new VivoPadUserAgreementFragment("/android_asset/" + getString(R.string.yozo_ui_user_ServiceAgreement));
            } else {
                fragment = new VivoPadUserAgreementFragment("/android_asset/" + getString(R.string.yozo_ui_user_privacyPolicy));
            }
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.setting_container, fragment)
                    .addToBackStack(null)
                    .commit();
            // Lowering the level in the arguments keeps a later re-render of this fragment from
            // pushing the document page a second time.
            bundle.putInt("fragment_level", 0);
        } else {
            requireActivity().getIntent().putExtra("fragment_level", 0);
        }
    }
}
