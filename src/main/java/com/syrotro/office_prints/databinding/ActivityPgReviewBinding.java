/*
 * Exposes the views of the activity_pg_review layout together with a bindable
 * ExportPictureViewModel. A subclass supplies the views and implements setVm. The static factories
 * either inflate the layout or wrap an existing view, with the default DataBindingUtil component
 * when none is given.
 */
package com.syrotro.office_prints.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.export_picture.state.ExportPictureViewModel;
import com.syrotro.office_prints.R;

public abstract class ActivityPgReviewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imTitleBarMenuUser;
    @NonNull
    public final TextView ivMainTitle;
    @NonNull
    public final LinearLayout llMainTopTab;
    @NonNull
    public final GridView pgReviewRecyclerview;
    @NonNull
    public final RecyclerView txtPreviewRecyclerview;

    /**
     * Read by getVm and written by the subclass's setVm. It is null until set.
     */
    @Bindable
    protected ExportPictureViewModel mVm;

    /**
     * The views are passed in the order the subclass pulls them from its bindings array.
     * _localFieldCount counts the observable fields.
     */
    protected ActivityPgReviewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView imTitleBarMenuUser, TextView ivMainTitle, LinearLayout llMainTopTab
        , GridView pgReviewRecyclerview, RecyclerView txtPreviewRecyclerview) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imTitleBarMenuUser = imTitleBarMenuUser;
        this.ivMainTitle = ivMainTitle;
        this.llMainTopTab = llMainTopTab;
        this.pgReviewRecyclerview = pgReviewRecyclerview;
        this.txtPreviewRecyclerview = txtPreviewRecyclerview;
    }

    @Nullable
    public ExportPictureViewModel getVm() {
        return mVm;
    }

    /**
     * Implementations decide whether storing a model triggers a rebind.
     */
    public abstract void setVm(@Nullable ExportPictureViewModel Vm);

    @NonNull
    public static ActivityPgReviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityPgReviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates into root and attaches only when attachToRoot is true.
        return (ActivityPgReviewBinding)ViewDataBinding.<ActivityPgReviewBinding>inflateInternal(inflater, R.layout.activity_pg_review, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityPgReviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityPgReviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and no attach, so the caller adds the root to a container
        // itself.
        return (ActivityPgReviewBinding)inflateInternal(inflater, R.layout.activity_pg_review, null, false, bindingComponent);
    }

    public static ActivityPgReviewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityPgReviewBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Builds the binding around a view already inflated from R.layout.activity_pg_review.
        return (ActivityPgReviewBinding)bind(bindingComponent, view, R.layout.activity_pg_review);
    }

}
