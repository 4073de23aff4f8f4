/*
 * Hosts the settings screen. It sets the bound layout as content and passes its root to the base
 * class for sizing and background. On first creation it adds VivoPadSettingFragment to
 * setting_container, giving it the intent extras as arguments.
 */
package com.syrotro.vivo.setting.v2;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.syrotro.vivo.setting.R;
import com.syrotro.vivo.setting.databinding.VivoSettingContainerActivityBinding;

public class VivoPadSettingContainerActivity extends VivoSettingBaseActivity2 {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VivoSettingContainerActivityBinding binding =
                DataBindingUtil.setContentView(this, R.layout.vivo_setting_container_activity);
        setRootView(binding.getRoot());
        // Skipped on restore, because the fragment manager re-creates its fragments itself and
        // adding here would stack a duplicate.
        if (savedInstanceState == null) {
            final Fragment fragment = new VivoPadSettingFragment();
            // The extras carry "fragment_level" and "fragment_web_index" from a relaunch, so the
            // settings fragment can rebuild the about and document pages.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.setting_container, fragment)
                    .commit();
        }
    }
}
