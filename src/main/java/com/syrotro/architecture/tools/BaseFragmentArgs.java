/*
 * Describes a Fragment page by its class, a title string and two drawables, and creates one
 * Fragment instance on demand using the collected argument Bundle. The instance and the Bundle are
 * transient, so after Java serialization only the class and resource ids remain, and bundle stays
 * null until addBundle runs again.
 */
package com.syrotro.architecture.tools;

import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.syrotro.architecture.R;

import java.io.Serializable;

public class BaseFragmentArgs implements Serializable {
    private static final long serialVersionUID = 1L;

    private Class<? extends Fragment> fragment;
    private transient Fragment instance;
    private transient Bundle bundle;

    @StringRes public int name;
    @DrawableRes public int drawableSelect;
    @DrawableRes public int drawableNormal;

    public BaseFragmentArgs( Class<? extends Fragment> fragment) {
        this.fragment = fragment;
        addBundle(new Bundle());

    }

    public BaseFragmentArgs(Class<? extends Fragment> fragment, @StringRes int name, @DrawableRes int drawableSelect, @DrawableRes int drawableNormal) {
        this.fragment = fragment;
        // A zero means no resource was given, so the title and both icons fall back to the app's
        // own resources.
        this.name = name == 0 ? R.string.app_name : name;
        this.drawableSelect = drawableSelect == 0 ? R.mipmap.ic_arch : drawableSelect;
        this.drawableNormal = drawableNormal == 0 ? R.mipmap.ic_arch : drawableNormal;
        addBundle(new Bundle());
    }

    /**
     * Merges the entries into one Bundle owned by this object, and incoming values overwrite
     * existing keys.
     */
    public void addBundle(Bundle bundle) {
        if(this.bundle== null){
            this.bundle = new Bundle();
        }
        this.bundle.putAll(bundle);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Class<? extends Fragment> getFragment() {
        return fragment;
    }

    public Fragment getFragmentInstance() {
        if(instance != null){
            return instance;
        }
        try {
            // The instance is created once and cached. A failure is only printed, so null is
            // returned and the next call tries again.
            instance = fragment.newInstance();
            instance.setArguments(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }
}
