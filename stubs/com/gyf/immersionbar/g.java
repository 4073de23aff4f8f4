package com.gyf.immersionbar;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the minified name under which some callers reach ImmersionBar (o0 takes an
 * activity, q0 a fragment).
 */
public class g extends ImmersionBar {

    private g(ImmersionBar bar) {
        super(null, bar.getWindow());
    }

    public static g o0(Activity activity) {
        return new g(ImmersionBar.with(activity));
    }

    public static g q0(Fragment fragment) {
        return new g(ImmersionBar.with(fragment));
    }
}
