/*
 * Gives static ways to inflate activity_demo_lottie, or to attach to a view already inflated from
 * it, and returns the binding for it. The concrete object comes from the mapper of the default
 * binding component, chosen by the layout id and the root's tag.
 */
package com.syrotro.vivo.office.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.vivo.office.R;

/**
 * Binding for activity_demo_lottie: its views with an id.
 */
public abstract class ActivityDemoLottieBinding extends ViewDataBinding {
    protected ActivityDemoLottieBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static ActivityDemoLottieBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates through the binding library, so the caller gets the binding rather than a bare
        // View. root and attachToRoot mean what they mean for LayoutInflater.inflate.
        return ViewDataBinding.<ActivityDemoLottieBinding>inflateInternal(inflater, R.layout.activity_demo_lottie, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityDemoLottieBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and attachToRoot false, the root is in no hierarchy yet. The caller must
        // add binding.getRoot() itself.
        return inflate(inflater, null, false);
    }

    public static ActivityDemoLottieBinding bind(@NonNull View view) {
        // For a view already inflated from this layout. The cast assumes the mapper returned this
        // layout's binding.
        return (ActivityDemoLottieBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_demo_lottie);
    }
}
