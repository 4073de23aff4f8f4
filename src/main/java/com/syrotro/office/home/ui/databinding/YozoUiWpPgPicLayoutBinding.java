/*
 * Holds typed references to the views of the yozo_ui_wp_pg_pic_layout layout and offers static
 * factories that either bind an existing view tree or inflate the layout. The plain bind and
 * inflate overloads pass DataBindingUtil's default component to the deprecated overloads that take
 * an explicit component. Those overloads call ViewDataBinding's bind or inflateInternal with this
 * layout's resource id and cast the result to this type. The concrete subclass supplies every view
 * through the protected constructor, and callers then reach the widgets through the final public
 * fields.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office.home.ui.R;

public abstract class YozoUiWpPgPicLayoutBinding extends ViewDataBinding {
    /**
     * Each view field is final and is assigned exactly once in the constructor, from the view the
     * subclass found for the matching id.
     */
    @NonNull
    public final RelativeLayout menulLay;
    @NonNull
    public final LinearLayout rllExportLongPictureSaveLayout;
    @NonNull
    public final TextView rllExportLongPictureShare;
    @NonNull
    public final LinearLayout rllExportLongPictureSureLayout;
    @NonNull
    public final LinearLayout rllExportSsLongPictureShareLayout;
    /**
     * Root LinearLayout of the layout; the subclass fills it from slot 0 of its bindings array,
     * the slot kept for the root view.
     */
    @NonNull
    public final LinearLayout rootview;
    @NonNull
    public final ImageView yozoSsMakePageBack;
    @NonNull
    public final GridView yozoUiListViewPreview;
    @NonNull
    public final TextView yozoUiMadeToDefaultDirectory;
    @NonNull
    public final TextView yozoUiMadeToShare;
    @NonNull
    public final TextView yozoUiPageMakeTitle;
    @NonNull
    public final View yozoUiPgOptionIdPictureBorderDiv;
    @NonNull
    public final RelativeLayout yozoUiPreviewTitle;
    @NonNull
    public final CheckBox yozoUiSelectCheckAll;
    @NonNull
    public final TextView yozoUiSsSelectRange;

    /**
     * _localFieldCount is passed to ViewDataBinding unchanged, and the subclass passes 0. The
     * arguments are matched by position, so swapping two parameters of the same widget type would
     * compile but wire a field to the wrong view.
     */
    protected YozoUiWpPgPicLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RelativeLayout menulLay, LinearLayout rllExportLongPictureSaveLayout,
        TextView rllExportLongPictureShare, LinearLayout rllExportLongPictureSureLayout,
        LinearLayout rllExportSsLongPictureShareLayout, LinearLayout rootview,
        ImageView yozoSsMakePageBack, GridView yozoUiListViewPreview,
        TextView yozoUiMadeToDefaultDirectory, TextView yozoUiMadeToShare,
        TextView yozoUiPageMakeTitle, View yozoUiPgOptionIdPictureBorderDiv,
        RelativeLayout yozoUiPreviewTitle, CheckBox yozoUiSelectCheckAll,
        TextView yozoUiSsSelectRange) {
        super(_bindingComponent, _root, _localFieldCount);
        this.menulLay = menulLay;
        this.rllExportLongPictureSaveLayout = rllExportLongPictureSaveLayout;
        this.rllExportLongPictureShare = rllExportLongPictureShare;
        this.rllExportLongPictureSureLayout = rllExportLongPictureSureLayout;
        this.rllExportSsLongPictureShareLayout = rllExportSsLongPictureShareLayout;
        this.rootview = rootview;
        this.yozoSsMakePageBack = yozoSsMakePageBack;
        this.yozoUiListViewPreview = yozoUiListViewPreview;
        this.yozoUiMadeToDefaultDirectory = yozoUiMadeToDefaultDirectory;
        this.yozoUiMadeToShare = yozoUiMadeToShare;
        this.yozoUiPageMakeTitle = yozoUiPageMakeTitle;
        this.yozoUiPgOptionIdPictureBorderDiv = yozoUiPgOptionIdPictureBorderDiv;
        this.yozoUiPreviewTitle = yozoUiPreviewTitle;
        this.yozoUiSelectCheckAll = yozoUiSelectCheckAll;
        this.yozoUiSsSelectRange = yozoUiSsSelectRange;
    }

    public static YozoUiWpPgPicLayoutBinding bind(@NonNull View view) {
        // Same as the deprecated two-argument overload with the default component, so most callers
        // need no component of their own.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * @deprecated Use {@link #bind(View)}
     */
    @Deprecated
    public static YozoUiWpPgPicLayoutBinding bind(@NonNull View view,
        @Nullable Object component) {
        // The cast relies on the binding made for this layout id being an instance of this class.
        return (YozoUiWpPgPicLayoutBinding)bind(component, view,
            R.layout.yozo_ui_wp_pg_pic_layout);
    }

    @NonNull
    public static YozoUiWpPgPicLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Goes through the deprecated two-argument inflate overload, which inflates with a null
        // root and attachToRoot false.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static YozoUiWpPgPicLayoutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component so the caller only chooses the parent and whether to
        // attach.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * @deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
     */
    @Deprecated
    @NonNull
    public static YozoUiWpPgPicLayoutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root supplies the layout parameters, and when attachToRoot is true the inflated tree is
        // also added to root.
        return (YozoUiWpPgPicLayoutBinding)inflateInternal(inflater,
            R.layout.yozo_ui_wp_pg_pic_layout, root, attachToRoot, component);
    }

    /**
     * @deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
     */
    @Deprecated
    @NonNull
    public static YozoUiWpPgPicLayoutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // With no root, the layout parameters of the layout's top view are not applied, and the
        // caller must add the returned root view to a parent itself.
        return (YozoUiWpPgPicLayoutBinding)inflateInternal(inflater,
            R.layout.yozo_ui_wp_pg_pic_layout, null, false, component);
    }
}
