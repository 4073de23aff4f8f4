/*
 * Abstract binding for the screen-preview layout. It holds direct references to the four views
 * that carry an id. Callers get an instance through inflate, which builds a new view tree, or
 * through bind, which wraps a root view already inflated from that layout.
 */
package com.syrotro.office_prints.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office_prints.R;

/**
 * Binding for print_fragment_ss_preview: its views with an id.
 */
public abstract class PrintFragmentSsPreviewBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView imTitleBarMenuUser;

    @NonNull
    public final android.widget.TextView ivMainTitle;

    @NonNull
    public final android.widget.LinearLayout llMainTopTab;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView printSsPreviewRv;

    /**
     * The concrete binding finds the four views and passes them up here. The fields are final, so
     * the references are fixed for the binding's lifetime.
     */
    protected PrintFragmentSsPreviewBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView imTitleBarMenuUser, android.widget.TextView ivMainTitle, android.widget.LinearLayout llMainTopTab, androidx.recyclerview.widget.RecyclerView printSsPreviewRv) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imTitleBarMenuUser = imTitleBarMenuUser;
        this.ivMainTitle = ivMainTitle;
        this.llMainTopTab = llMainTopTab;
        this.printSsPreviewRv = printSsPreviewRv;
    }

    @NonNull
    public static PrintFragmentSsPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates print_fragment_ss_preview with the app's default binding component. If
        // attachToRoot is true, the new tree is added to root.
        return ViewDataBinding.<PrintFragmentSsPreviewBinding>inflateInternal(inflater, R.layout.print_fragment_ss_preview, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PrintFragmentSsPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and no attachment, the caller must add the returned binding's root view
        // to the hierarchy itself.
        return inflate(inflater, null, false);
    }

    /**
     * The view passed in must be the root of a tree inflated from print_fragment_ss_preview,
     * because the binding is looked up for that layout id.
     */
    public static PrintFragmentSsPreviewBinding bind(@NonNull View view) {
        return (PrintFragmentSsPreviewBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.print_fragment_ss_preview);
    }
}
